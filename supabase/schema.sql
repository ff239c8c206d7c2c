-- The app's table in the Supabase project (run once in its SQL editor).
create table public.families (
  id uuid primary key default gen_random_uuid(),
  name text not null,
  owner_id uuid not null references auth.users (id) on delete cascade
);

-- Each user reads and inserts only their own family.
alter table public.families enable row level security;

create policy "families: owner reads" on public.families
  for select using (auth.uid() = owner_id);

create policy "families: owner inserts" on public.families
  for insert with check (auth.uid() = owner_id);
